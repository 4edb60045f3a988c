package region

/** A region's place in the world: its [country] (whose id MultiLambda selector 6 reads). */
class LiveDataObserver3(val country: Country)
