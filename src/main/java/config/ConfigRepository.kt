package config

/** The push SDK's remote configuration source. */
interface ConfigRepository
