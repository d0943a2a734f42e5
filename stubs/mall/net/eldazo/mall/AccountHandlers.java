// Stands in for the mall server's methods of issue 10's area: each handler does the work on the in-memory Store.
package net.eldazo.mall;

class AccountHandlers {
    static void install(MallServer server, final Store store) {
    }
}
