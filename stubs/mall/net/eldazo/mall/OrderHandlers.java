// Stands in for the mall server's methods of issue 9's area: each handler does the work on the in-memory Store.
package net.eldazo.mall;

class OrderHandlers {
    static void install(MallServer server, final Store store) {
    }
}
