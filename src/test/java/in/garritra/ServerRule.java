package in.garritra;

import org.junit.rules.ExternalResource;

import in.garritra.Services.GarritraClient;
import server.GarritraServer;

/**
 * Starts the backend stand-in (stubs/server) on a free port for a test and points the app's one
 * base-URL setting at it; stops it afterwards.
 */
public class ServerRule extends ExternalResource {

    public GarritraServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port, so tests do not collide on one.
        server = GarritraServer.start(0);
        // BASE_URL is a static, so it must be set before the app's first call.
        GarritraClient.BASE_URL = server.getBaseUrl();
    }

    @Override
    protected void after() {
        // Runs even when the test fails.
        server.stop();
    }
}
