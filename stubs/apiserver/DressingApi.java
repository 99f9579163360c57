/* The API replacement's endpoints for one area of the app (stubs/apiserver). */
package apiserver;

final class DressingApi {
    private DressingApi() {
    }

    static void register(ApiServer server) {
    }
}
