/* The API replacement's endpoints for one area of the app (stubs/apiserver). */
package apiserver;

final class PostEditApi {
    private PostEditApi() {
    }

    static void register(ApiServer server) {
    }
}
