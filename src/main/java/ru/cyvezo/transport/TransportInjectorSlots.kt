@file:Suppress("UNCHECKED_CAST")

package ru.cyvezo.transport

import dagger.internal.Provider

/*
 * Names that HiltViewModelFactory and ViewModelSwitchProvider use for the slots of TransportInjector.
 * The two dependency providers (wrapped by SingleCheck) take the two Provider slots, 1 and 48; the 50 view-model
 * providers take the other slots in the order HiltViewModelFactory assigns them.
 */

internal var TransportInjector.newsListDependencyProvider: Provider<NewsListDependency>
    get() = injectedSlot1 as Provider<NewsListDependency>
    set(value) { injectedSlot1 = value }
internal var TransportInjector.operationsListDependencyProvider: Provider<OperationsListDependency>
    get() = injectedSlot48 as Provider<OperationsListDependency>
    set(value) { injectedSlot48 = value }
internal var TransportInjector.attachCardFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot2
    set(value) { injectedSlot2 = value }
internal var TransportInjector.bannersViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot3
    set(value) { injectedSlot3 = value }
internal var TransportInjector.cardBalanceFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot4
    set(value) { injectedSlot4 = value }
internal var TransportInjector.cardNfcFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot5
    set(value) { injectedSlot5 = value }
internal var TransportInjector.cardNumberFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot6
    set(value) { injectedSlot6 = value }
internal var TransportInjector.deviceListFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot7
    set(value) { injectedSlot7 = value }
internal var TransportInjector.drawerBottomSheetFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot8
    set(value) { injectedSlot8 = value }
internal var TransportInjector.emailEditConfirmFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot9
    set(value) { injectedSlot9 = value }
internal var TransportInjector.emailEditFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot10
    set(value) { injectedSlot10 = value }
internal var TransportInjector.faqFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot11
    set(value) { injectedSlot11 = value }
internal var TransportInjector.faqViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot12
    set(value) { injectedSlot12 = value }
internal var TransportInjector.favoriteCardsViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot13
    set(value) { injectedSlot13 = value }
internal var TransportInjector.favoriteListFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot14
    set(value) { injectedSlot14 = value }
internal var TransportInjector.feedbackFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot15
    set(value) { injectedSlot15 = value }
internal var TransportInjector.homeFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot16
    set(value) { injectedSlot16 = value }
internal var TransportInjector.infoViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot17
    set(value) { injectedSlot17 = value }
internal var TransportInjector.locationFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot18
    set(value) { injectedSlot18 = value }
internal var TransportInjector.locationViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot19
    set(value) { injectedSlot19 = value }
internal var TransportInjector.mapFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot20
    set(value) { injectedSlot20 = value }
internal var TransportInjector.newsFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot21
    set(value) { injectedSlot21 = value }
internal var TransportInjector.newsIconsViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot22
    set(value) { injectedSlot22 = value }
internal var TransportInjector.newsListFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot23
    set(value) { injectedSlot23 = value }
internal var TransportInjector.newsViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot24
    set(value) { injectedSlot24 = value }
internal var TransportInjector.notificationsFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot25
    set(value) { injectedSlot25 = value }
internal var TransportInjector.operationFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot26
    set(value) { injectedSlot26 = value }
internal var TransportInjector.operationsListFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot27
    set(value) { injectedSlot27 = value }
internal var TransportInjector.paymethodListFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot28
    set(value) { injectedSlot28 = value }
internal var TransportInjector.personalEditFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot29
    set(value) { injectedSlot29 = value }
internal var TransportInjector.profileViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot30
    set(value) { injectedSlot30 = value }
internal var TransportInjector.purchaseFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot31
    set(value) { injectedSlot31 = value }
internal var TransportInjector.regionMapViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot32
    set(value) { injectedSlot32 = value }
internal var TransportInjector.serverConnectViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot33
    set(value) { injectedSlot33 = value }
internal var TransportInjector.servicesFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot34
    set(value) { injectedSlot34 = value }
internal var TransportInjector.servicesViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot35
    set(value) { injectedSlot35 = value }
internal var TransportInjector.settingsFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot36
    set(value) { injectedSlot36 = value }
internal var TransportInjector.sharedCardInfoViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot37
    set(value) { injectedSlot37 = value }
internal var TransportInjector.sharedVirtualCardIssueViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot38
    set(value) { injectedSlot38 = value }
internal var TransportInjector.sharedVirtualCardRestoreViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot39
    set(value) { injectedSlot39 = value }
internal var TransportInjector.signupCityFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot40
    set(value) { injectedSlot40 = value }
internal var TransportInjector.signupConfirmFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot41
    set(value) { injectedSlot41 = value }
internal var TransportInjector.signupEmailFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot42
    set(value) { injectedSlot42 = value }
internal var TransportInjector.signupProfileFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot43
    set(value) { injectedSlot43 = value }
internal var TransportInjector.signupRegionFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot44
    set(value) { injectedSlot44 = value }
internal var TransportInjector.signupSecureFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot45
    set(value) { injectedSlot45 = value }
internal var TransportInjector.splashFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot46
    set(value) { injectedSlot46 = value }
internal var TransportInjector.supportFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot47
    set(value) { injectedSlot47 = value }
internal var TransportInjector.ticketViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot49
    set(value) { injectedSlot49 = value }
internal var TransportInjector.transportCardFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot50
    set(value) { injectedSlot50 = value }
internal var TransportInjector.virtualCardFragmentViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot51
    set(value) { injectedSlot51 = value }
internal var TransportInjector.virtualCardViewModelProvider: ViewModelSwitchProvider
    get() = injectedSlot52
    set(value) { injectedSlot52 = value }
