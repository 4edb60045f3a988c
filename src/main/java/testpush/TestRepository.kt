package testpush

/** The push SDK's test push mode storage. */
interface TestRepository
