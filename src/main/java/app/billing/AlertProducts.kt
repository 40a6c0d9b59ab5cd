/*
 * Supplies the fixed product ids offered for extra alert purchases.
 */
package app.billing

class AlertProducts {
    fun getAlertProductIds(): MutableList<String> {
        return mutableListOf<String>("morelocationalerts", "threemorealerts", "fivemorealerts")
    }

    companion object
}
