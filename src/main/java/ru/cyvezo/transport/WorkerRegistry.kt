/*
 * Bundles the workers and repositories used by the transport layer into one value, each held as a
 * non-null read-only property that must be supplied at construction.
 */
package ru.cyvezo.transport

import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker
import app.card.sync.AuthGateway
import app.card.sync.BannerRepository
import workers.CardWorker
import app.card.sync.CompanyInfo
import app.card.sync.FaqRepository
import app.card.sync.FavoriteCardsHolder
import app.card.sync.FeedbackHolder
import app.card.sync.HelperBundle
import app.card.sync.MapRepository
import workers.NewsRepository
import app.card.sync.OperationsHolder
import app.card.sync.PaymethodsLoader
import app.card.sync.ProfileHelperHolder
import app.card.sync.ServicesSource
import app.card.sync.SyncWriter
import app.card.sync.TicketCache
import app.card.sync.TripsHolder

/**
 * As a data class it gets equals, hashCode, copy and componentN over all eighteen properties, so
 * two registries are equal only when every worker compares equal.
 */
data class WorkerRegistry(
    val infoWorker: CompanyInfo,
    val apiSessionWorker: AuthGateway,
    val mapsWorker: MapRepository,
    val newsWorker: NewsRepository,
    val faqWorker: FaqRepository,
    val profileWorker: ProfileHelperHolder,
    val cardWorker: CardWorker,
    val operationsWorker: OperationsHolder,
    val favoriteWorker: FavoriteCardsHolder,
    val syncDBWorker: SyncWriter,
    val paymethodsWorker: PaymethodsLoader,
    val appsWorker: HelperBundle,
    val feedbackWorker: FeedbackHolder,
    val servicesWorker: ServicesSource,
    val bannersWorker: BannerRepository,
    val tripsWorker: TripsHolder,
    val virtualCipurseCardWorker: VirtualCipurseCardWorker,
    val ticketWorker: TicketCache
)
