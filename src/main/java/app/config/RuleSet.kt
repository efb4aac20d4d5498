package app.config

/**
 * RuleSet is a named, optional list of values.
 */
data class RuleSet(val name: String, val value: Array<String>?)
