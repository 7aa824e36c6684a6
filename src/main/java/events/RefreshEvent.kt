/*
 * Carries no data; as a plain class it compares by identity.
 */
package events

class RefreshEvent
