@file:Suppress("UNCHECKED_CAST")

package ru.cyvezo.transport

import dagger.internal.b_2

/*
 * Names that ProviderFactory, ViewModelSwitchProvider and the workers use for the provider fields of
 * TransportComponent. Each name points at the field whose ProviderFactory index builds that binding:
 * the index of the case that constructs the type the reader casts to.
 */

internal val TransportComponent.backgroundUpdateWorkerProvider: b_2<*> get() = provider0
internal val TransportComponent.cityExportProvider: b_2<WorkerRegistry> get() = provider1 as b_2<WorkerRegistry>
internal val TransportComponent.workerRegistryProvider: b_2<WorkerRegistry> get() = provider1 as b_2<WorkerRegistry>
internal val TransportComponent.accountRepositoryProvider: b_2<*> get() = provider2
internal val TransportComponent.accountDataSourceProvider: b_2<*> get() = provider3
internal val TransportComponent.requestExecutorProvider: b_2<*> get() = provider4
internal val TransportComponent.sessionHelperProvider: b_2<app.account.flow.SessionHelper> get() = provider4 as b_2<app.account.flow.SessionHelper>
internal val TransportComponent.sessionDataSourceProvider: b_2<*> get() = provider5
internal val TransportComponent.sessionApiProvider: b_2<*> get() = provider6
internal val TransportComponent.apiServiceProvider: b_2<*> get() = provider7
internal val TransportComponent.retrofitProvider: b_2<*> get() = provider8
internal val TransportComponent.okHttpClientProvider: b_2<*> get() = provider9
internal val TransportComponent.cryptoHelperProvider: b_2<*> get() = provider10
internal val TransportComponent.lazySodiumProvider: b_2<*> get() = provider11
internal val TransportComponent.migrationHelperProvider: b_2<ru.cyvezo.transport.utils.MigrationHelperImpl> get() = provider12 as b_2<ru.cyvezo.transport.utils.MigrationHelperImpl>
internal val TransportComponent.loginRequestProvider: b_2<*> get() = provider13
internal val TransportComponent.signupRequestProvider: b_2<*> get() = provider14
internal val TransportComponent.profileRequestProvider: b_2<*> get() = provider15
internal val TransportComponent.signupConfirmRequestProvider: b_2<*> get() = provider16
internal val TransportComponent.authRepositoryProvider: b_2<*> get() = provider17
internal val TransportComponent.authDataSourceProvider: b_2<*> get() = provider18
internal val TransportComponent.authRequestProvider: b_2<*> get() = provider19
internal val TransportComponent.authConfirmRequestProvider: b_2<*> get() = provider20
internal val TransportComponent.mapRepositoryProvider: b_2<*> get() = provider21
internal val TransportComponent.regionsDataSourceProvider: b_2<*> get() = provider22
internal val TransportComponent.regionsRequestHolderProvider: b_2<app.account.flow.RegionsRequestHolder> get() = provider22 as b_2<app.account.flow.RegionsRequestHolder>
internal val TransportComponent.regionsRequestProvider: b_2<*> get() = provider23
internal val TransportComponent.mapsDataSourceProvider: b_2<*> get() = provider24
internal val TransportComponent.mapsListRequestProvider: b_2<*> get() = provider25
internal val TransportComponent.mapRequestProvider: b_2<*> get() = provider26
internal val TransportComponent.appDatabaseProvider: b_2<*> get() = provider27
internal val TransportComponent.newsRepositoryProvider: b_2<*> get() = provider28
internal val TransportComponent.newsDataSourceProvider: b_2<*> get() = provider29
internal val TransportComponent.newsListRequestProvider: b_2<*> get() = provider30
internal val TransportComponent.pinnedNewsRequestProvider: b_2<*> get() = provider31
internal val TransportComponent.newsItemRequestProvider: b_2<*> get() = provider32
internal val TransportComponent.newsTeaserRequestProvider: b_2<*> get() = provider33
internal val TransportComponent.faqRepositoryProvider: b_2<*> get() = provider34
internal val TransportComponent.faqDataSourceProvider: b_2<*> get() = provider35
internal val TransportComponent.faqListRequestProvider: b_2<*> get() = provider36
internal val TransportComponent.faqItemRequestProvider: b_2<*> get() = provider37
internal val TransportComponent.profileRepositoryProvider: b_2<*> get() = provider38
internal val TransportComponent.profileDataSourceProvider: b_2<*> get() = provider39
internal val TransportComponent.profileFieldRequestProvider: b_2<*> get() = provider40
internal val TransportComponent.extraProfileFieldRequestProvider: b_2<*> get() = provider41
internal val TransportComponent.profileUpdateRequestProvider: b_2<*> get() = provider42
internal val TransportComponent.extraProfileUpdateRequestProvider: b_2<*> get() = provider43
internal val TransportComponent.cardRepositoryProvider: b_2<*> get() = provider44
internal val TransportComponent.cardDataSourceProvider: b_2<*> get() = provider45
internal val TransportComponent.cardKeysRequestProvider: b_2<*> get() = provider46
internal val TransportComponent.cardStateRequestProvider: b_2<*> get() = provider47
internal val TransportComponent.cardProfileRequestProvider: b_2<*> get() = provider48
internal val TransportComponent.cardPurchaseRequestProvider: b_2<*> get() = provider49
internal val TransportComponent.cardSyncRequestProvider: b_2<*> get() = provider50
internal val TransportComponent.cardIssueRequestProvider: b_2<*> get() = provider51
internal val TransportComponent.cardStatusRequestProvider: b_2<*> get() = provider52
internal val TransportComponent.cardListRequestProvider: b_2<*> get() = provider53
internal val TransportComponent.cardDataRequestProvider: b_2<*> get() = provider54
internal val TransportComponent.cardFieldRequestProvider: b_2<*> get() = provider55
internal val TransportComponent.cardColorRequestProvider: b_2<*> get() = provider56
internal val TransportComponent.cardSettingsRequestProvider: b_2<*> get() = provider57
internal val TransportComponent.cardOptionsRequestProvider: b_2<*> get() = provider58
internal val TransportComponent.mifareUtilsProvider: b_2<*> get() = provider59
internal val TransportComponent.cipurseHelperProvider: b_2<*> get() = provider60
internal val TransportComponent.cipurseWorkerProvider: b_2<*> get() = provider61
internal val TransportComponent.virtualCardWorkerProvider: b_2<ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker> get() = provider62 as b_2<ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker>
internal val TransportComponent.virtualCipurseCardWorkerProvider: b_2<*> get() = provider62
internal val TransportComponent.operationsRepositoryProvider: b_2<*> get() = provider63
internal val TransportComponent.operationsDataSourceProvider: b_2<*> get() = provider64
internal val TransportComponent.operationRequestProvider: b_2<*> get() = provider65
internal val TransportComponent.operationsListRequestProvider: b_2<*> get() = provider66
internal val TransportComponent.favoriteCardsRepositoryProvider: b_2<*> get() = provider67
internal val TransportComponent.favoriteCardsDataSourceProvider: b_2<*> get() = provider68
internal val TransportComponent.favoriteCardsListRequestProvider: b_2<*> get() = provider69
internal val TransportComponent.favoriteCardsOrderRequestProvider: b_2<*> get() = provider70
internal val TransportComponent.favoriteCardAddRequestProvider: b_2<*> get() = provider71
internal val TransportComponent.favoriteCardEditRequestProvider: b_2<*> get() = provider72
internal val TransportComponent.favoriteCardRemoveRequestProvider: b_2<*> get() = provider73
internal val TransportComponent.syncRepositoryProvider: b_2<*> get() = provider74
internal val TransportComponent.paymentMethodsRepositoryProvider: b_2<*> get() = provider75
internal val TransportComponent.paymentMethodsDataSourceProvider: b_2<*> get() = provider76
internal val TransportComponent.paymentMethodsRequestProvider: b_2<*> get() = provider77
internal val TransportComponent.passListRequestProvider: b_2<*> get() = provider78
internal val TransportComponent.virtualCardRepositoryProvider: b_2<*> get() = provider79
internal val TransportComponent.virtualCardDataSourceProvider: b_2<*> get() = provider80
internal val TransportComponent.virtualCardsRequestProvider: b_2<*> get() = provider81
internal val TransportComponent.virtualCardUpdateRequestProvider: b_2<*> get() = provider82
internal val TransportComponent.feedbackRepositoryProvider: b_2<*> get() = provider83
internal val TransportComponent.feedbackDataSourceProvider: b_2<*> get() = provider84
internal val TransportComponent.feedbackLetterRequestProvider: b_2<*> get() = provider85
internal val TransportComponent.feedbackCardRequestProvider: b_2<*> get() = provider86
internal val TransportComponent.servicesRepositoryProvider: b_2<*> get() = provider87
internal val TransportComponent.servicesDataSourceProvider: b_2<*> get() = provider88
internal val TransportComponent.serviceListRequestProvider: b_2<*> get() = provider89
internal val TransportComponent.bannerRepositoryProvider: b_2<*> get() = provider90
internal val TransportComponent.bannersDataSourceProvider: b_2<*> get() = provider91
internal val TransportComponent.bannersListRequestProvider: b_2<*> get() = provider92
internal val TransportComponent.bannerRequestProvider: b_2<*> get() = provider93
internal val TransportComponent.tripsRepositoryProvider: b_2<*> get() = provider94
internal val TransportComponent.tripsDataSourceProvider: b_2<*> get() = provider95
internal val TransportComponent.tripsListRequestProvider: b_2<*> get() = provider96
internal val TransportComponent.ticketsRepositoryProvider: b_2<*> get() = provider97
internal val TransportComponent.ticketsDataSourceProvider: b_2<*> get() = provider98
internal val TransportComponent.ticketsRequestProvider: b_2<*> get() = provider99
internal val TransportComponent.statusWorkerProvider: b_2<*> get() = provider100
internal val TransportComponent.virtualCipurseAPDUWorkerProvider: b_2<*> get() = provider101
internal val TransportComponent.virtualCipurseCryptoWorkerProvider: b_2<*> get() = provider102

/** The application context module that TransportComponent was built with. */
internal val TransportComponent.applicationContextModule: di.TransportModule get() = module
