package app.main

import ru.cyvezo.transport.activity.FastPayActivity

// The activity's view models under the getter names the flow helpers call them by.
fun FastPayActivity.getVirtualCardViewModel() = virtualCardViewModel
fun FastPayActivity.getSharedCardInfoViewModel() = sharedCardInfoViewModel
fun FastPayActivity.getRegionMapViewModel() = regionMapViewModel
fun CardOperationFragment.getSharedModel() = sharedModel
fun ru.cyvezo.transport.activity.SharedCardInfoViewModel.getCardNumber() = cardNumber
