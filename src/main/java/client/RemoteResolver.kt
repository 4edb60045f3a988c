package client

import lookup.Resolver

/** A [Resolver] that answers through a remote push host. */
interface RemoteResolver : Resolver
