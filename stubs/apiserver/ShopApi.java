/* The API replacement's endpoints for one area of the app (stubs/apiserver). */
package apiserver;

final class ShopApi {
    private ShopApi() {
    }

    static void register(ApiServer server) {
    }
}
