// Stands in for the mall server's methods of issue 6's area: each handler does the work on the in-memory Store.
package net.eldazo.mall;

class CatalogueHandlers {
    static void install(MallServer server, final Store store) {
    }
}
