package com.selsatra.elight;

import com.selsatra.elight.cache.Config;

import org.junit.rules.ExternalResource;

import java.io.File;

import server.ELightServer;

/**
 * Starts the back-end server stand-in (stubs/server, its seed data fresh for each test) on a free
 * port of this machine and points Config at it; stops it after the test.
 */
public class ServerRule extends ExternalResource {
    public ELightServer server;

    @Override
    protected void before() throws Throwable {
        server = ELightServer.start(0, new File("stubs/server"));
        Config.protocol = "http";
        Config.server = "127.0.0.1";
        Config.port = String.valueOf(server.port());
    }

    @Override
    protected void after() {
        server.stop();
    }
}
