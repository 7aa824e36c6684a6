/*
 * An empty class with no fields or members.
 */
package co.classplus.app.data.model.dynamiccards.cards

class FetchCardsResponseModel
