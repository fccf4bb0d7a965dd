// Stand-in for the payment gateway's checkout (a billing service that can't be had here). Like any
// order nobody has paid, every order answers unpaid; only a test's own call adds to paidOrders.
package billing

object Checkout {
    /** The order ids paid so far. */
    val paidOrders = HashSet<String>()

    /** Runs the payment of the order and answers whether it was paid. */
    fun pay(orderId: String): Boolean = orderId in paidOrders
}
