@file:Suppress("UNCHECKED_CAST")

package ru.cyvezo.transport

import dagger.internal.Provider

/*
 * Names that ProviderFactory, ViewModelSwitchProvider and the workers use for the provider fields of
 * TransportComponent. Each name points at the field whose ProviderFactory index builds that binding:
 * the index of the case that constructs the type the reader casts to.
 */

internal val TransportComponent.backgroundUpdateWorkerProvider: Provider<*> get() = provider0
internal val TransportComponent.cityExportProvider: Provider<WorkerRegistry> get() = provider1 as Provider<WorkerRegistry>
internal val TransportComponent.workerRegistryProvider: Provider<WorkerRegistry> get() = provider1 as Provider<WorkerRegistry>
internal val TransportComponent.accountRepositoryProvider: Provider<*> get() = provider2
internal val TransportComponent.accountDataSourceProvider: Provider<*> get() = provider3
internal val TransportComponent.requestExecutorProvider: Provider<*> get() = provider4
internal val TransportComponent.sessionHelperProvider: Provider<app.account.flow.SessionHelper> get() = provider4 as Provider<app.account.flow.SessionHelper>
internal val TransportComponent.sessionDataSourceProvider: Provider<*> get() = provider5
internal val TransportComponent.sessionApiProvider: Provider<*> get() = provider6
internal val TransportComponent.apiServiceProvider: Provider<*> get() = provider7
internal val TransportComponent.retrofitProvider: Provider<*> get() = provider8
internal val TransportComponent.okHttpClientProvider: Provider<*> get() = provider9
internal val TransportComponent.cryptoHelperProvider: Provider<*> get() = provider10
internal val TransportComponent.lazySodiumProvider: Provider<*> get() = provider11
internal val TransportComponent.migrationHelperProvider: Provider<ru.cyvezo.transport.utils.MigrationHelperImpl> get() = provider12 as Provider<ru.cyvezo.transport.utils.MigrationHelperImpl>
internal val TransportComponent.loginRequestProvider: Provider<*> get() = provider13
internal val TransportComponent.signupRequestProvider: Provider<*> get() = provider14
internal val TransportComponent.profileRequestProvider: Provider<*> get() = provider15
internal val TransportComponent.signupConfirmRequestProvider: Provider<*> get() = provider16
internal val TransportComponent.authRepositoryProvider: Provider<*> get() = provider17
internal val TransportComponent.authDataSourceProvider: Provider<*> get() = provider18
internal val TransportComponent.authRequestProvider: Provider<*> get() = provider19
internal val TransportComponent.authConfirmRequestProvider: Provider<*> get() = provider20
internal val TransportComponent.mapRepositoryProvider: Provider<*> get() = provider21
internal val TransportComponent.regionsDataSourceProvider: Provider<*> get() = provider22
internal val TransportComponent.regionsRequestHolderProvider: Provider<app.account.flow.RegionsRequestHolder> get() = provider22 as Provider<app.account.flow.RegionsRequestHolder>
internal val TransportComponent.regionsRequestProvider: Provider<*> get() = provider23
internal val TransportComponent.mapsDataSourceProvider: Provider<*> get() = provider24
internal val TransportComponent.mapsListRequestProvider: Provider<*> get() = provider25
internal val TransportComponent.mapRequestProvider: Provider<*> get() = provider26
internal val TransportComponent.appDatabaseProvider: Provider<*> get() = provider27
internal val TransportComponent.newsRepositoryProvider: Provider<*> get() = provider28
internal val TransportComponent.newsDataSourceProvider: Provider<*> get() = provider29
internal val TransportComponent.newsListRequestProvider: Provider<*> get() = provider30
internal val TransportComponent.pinnedNewsRequestProvider: Provider<*> get() = provider31
internal val TransportComponent.newsItemRequestProvider: Provider<*> get() = provider32
internal val TransportComponent.newsTeaserRequestProvider: Provider<*> get() = provider33
internal val TransportComponent.faqRepositoryProvider: Provider<*> get() = provider34
internal val TransportComponent.faqDataSourceProvider: Provider<*> get() = provider35
internal val TransportComponent.faqListRequestProvider: Provider<*> get() = provider36
internal val TransportComponent.faqItemRequestProvider: Provider<*> get() = provider37
internal val TransportComponent.profileRepositoryProvider: Provider<*> get() = provider38
internal val TransportComponent.profileDataSourceProvider: Provider<*> get() = provider39
internal val TransportComponent.profileFieldRequestProvider: Provider<*> get() = provider40
internal val TransportComponent.extraProfileFieldRequestProvider: Provider<*> get() = provider41
internal val TransportComponent.profileUpdateRequestProvider: Provider<*> get() = provider42
internal val TransportComponent.extraProfileUpdateRequestProvider: Provider<*> get() = provider43
internal val TransportComponent.cardRepositoryProvider: Provider<*> get() = provider44
internal val TransportComponent.cardDataSourceProvider: Provider<*> get() = provider45
internal val TransportComponent.cardKeysRequestProvider: Provider<*> get() = provider46
internal val TransportComponent.cardStateRequestProvider: Provider<*> get() = provider47
internal val TransportComponent.cardProfileRequestProvider: Provider<*> get() = provider48
internal val TransportComponent.cardPurchaseRequestProvider: Provider<*> get() = provider49
internal val TransportComponent.cardSyncRequestProvider: Provider<*> get() = provider50
internal val TransportComponent.cardIssueRequestProvider: Provider<*> get() = provider51
internal val TransportComponent.cardStatusRequestProvider: Provider<*> get() = provider52
internal val TransportComponent.cardListRequestProvider: Provider<*> get() = provider53
internal val TransportComponent.cardDataRequestProvider: Provider<*> get() = provider54
internal val TransportComponent.cardFieldRequestProvider: Provider<*> get() = provider55
internal val TransportComponent.cardColorRequestProvider: Provider<*> get() = provider56
internal val TransportComponent.cardSettingsRequestProvider: Provider<*> get() = provider57
internal val TransportComponent.cardOptionsRequestProvider: Provider<*> get() = provider58
internal val TransportComponent.mifareUtilsProvider: Provider<*> get() = provider59
internal val TransportComponent.cipurseHelperProvider: Provider<*> get() = provider60
internal val TransportComponent.cipurseWorkerProvider: Provider<*> get() = provider61
internal val TransportComponent.virtualCardWorkerProvider: Provider<ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker> get() = provider62 as Provider<ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker>
internal val TransportComponent.virtualCipurseCardWorkerProvider: Provider<*> get() = provider62
internal val TransportComponent.operationsRepositoryProvider: Provider<*> get() = provider63
internal val TransportComponent.operationsDataSourceProvider: Provider<*> get() = provider64
internal val TransportComponent.operationRequestProvider: Provider<*> get() = provider65
internal val TransportComponent.operationsListRequestProvider: Provider<*> get() = provider66
internal val TransportComponent.favoriteCardsRepositoryProvider: Provider<*> get() = provider67
internal val TransportComponent.favoriteCardsDataSourceProvider: Provider<*> get() = provider68
internal val TransportComponent.favoriteCardsListRequestProvider: Provider<*> get() = provider69
internal val TransportComponent.favoriteCardsOrderRequestProvider: Provider<*> get() = provider70
internal val TransportComponent.favoriteCardAddRequestProvider: Provider<*> get() = provider71
internal val TransportComponent.favoriteCardEditRequestProvider: Provider<*> get() = provider72
internal val TransportComponent.favoriteCardRemoveRequestProvider: Provider<*> get() = provider73
internal val TransportComponent.syncRepositoryProvider: Provider<*> get() = provider74
internal val TransportComponent.paymentMethodsRepositoryProvider: Provider<*> get() = provider75
internal val TransportComponent.paymentMethodsDataSourceProvider: Provider<*> get() = provider76
internal val TransportComponent.paymentMethodsRequestProvider: Provider<*> get() = provider77
internal val TransportComponent.passListRequestProvider: Provider<*> get() = provider78
internal val TransportComponent.virtualCardRepositoryProvider: Provider<*> get() = provider79
internal val TransportComponent.virtualCardDataSourceProvider: Provider<*> get() = provider80
internal val TransportComponent.virtualCardsRequestProvider: Provider<*> get() = provider81
internal val TransportComponent.virtualCardUpdateRequestProvider: Provider<*> get() = provider82
internal val TransportComponent.feedbackRepositoryProvider: Provider<*> get() = provider83
internal val TransportComponent.feedbackDataSourceProvider: Provider<*> get() = provider84
internal val TransportComponent.feedbackLetterRequestProvider: Provider<*> get() = provider85
internal val TransportComponent.feedbackCardRequestProvider: Provider<*> get() = provider86
internal val TransportComponent.servicesRepositoryProvider: Provider<*> get() = provider87
internal val TransportComponent.servicesDataSourceProvider: Provider<*> get() = provider88
internal val TransportComponent.serviceListRequestProvider: Provider<*> get() = provider89
internal val TransportComponent.bannerRepositoryProvider: Provider<*> get() = provider90
internal val TransportComponent.bannersDataSourceProvider: Provider<*> get() = provider91
internal val TransportComponent.bannersListRequestProvider: Provider<*> get() = provider92
internal val TransportComponent.bannerRequestProvider: Provider<*> get() = provider93
internal val TransportComponent.tripsRepositoryProvider: Provider<*> get() = provider94
internal val TransportComponent.tripsDataSourceProvider: Provider<*> get() = provider95
internal val TransportComponent.tripsListRequestProvider: Provider<*> get() = provider96
internal val TransportComponent.ticketsRepositoryProvider: Provider<*> get() = provider97
internal val TransportComponent.ticketsDataSourceProvider: Provider<*> get() = provider98
internal val TransportComponent.ticketsRequestProvider: Provider<*> get() = provider99
internal val TransportComponent.statusWorkerProvider: Provider<*> get() = provider100
internal val TransportComponent.virtualCipurseAPDUWorkerProvider: Provider<*> get() = provider101
internal val TransportComponent.virtualCipurseCryptoWorkerProvider: Provider<*> get() = provider102

/** The application context module that TransportComponent was built with. */
internal val TransportComponent.applicationContextModule: di.TransportModule get() = module
