/*
 * Fixed organization id and code, plus an API base URL that a system property can override.
 */
package config

object OrgConfig {
    val orgId: String = "1234"
    val orgCode: String = "wfhiy"
    val apiBaseUrl: String
        get() = System.getProperty("api.base.url", "http://127.0.0.1:8080/")
}
