/*
 * Part of the stand-in servers: starts the server once for the JVM and registers every part's handlers afresh,
 * so each test and each run of the demo game starts from empty server state; then starts the host (Host).
 */
package standin;

import java.io.IOException;

public class StandIns {

    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start();
        server.reset();
        // Each part of the stand-in servers registers its handlers here, one line each.
        GambleSdkApi.register(server);
        MergeServer.register(server);
        GambleCenterApi.register(server);
        ZwApi.register(server);
        Host.start();
        return server;
    }
}
