/* The API replacement's endpoints for one area of the app (stubs/apiserver). */
package apiserver;

final class GroupApi {
    private GroupApi() {
    }

    static void register(ApiServer server) {
    }
}
