/*
 * Checks how L5RouteService picks hosts from a route file that is rewritten before every test, and
 * how failed lookups surface. Stateless services cycle through hosts, stateful ones keep a host
 * per key, and reported results feed an overload check. Lookup errors either throw a shared
 * L5Exception constant or return null, depending on the last constructor flag.
 */
package gdt.infra.l5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs against the stand-in of stubs/l5sys, whose route file L5_ROUTE_FILE is written here. Reported
 * results stay in the loaded library, so each test uses a modId of its own.
 */
public class L5RouteServiceTest {
    /**
     * Read once at class load; every test reads and writes this same file.
     */
    private static final Path ROUTES = Paths.get(System.getenv("L5_ROUTE_FILE"));

    /**
     * The file is rewritten each time because one test deletes it.
     */
    @Before
    public void writeRoutes() throws IOException {
        // Each line gives modId, cmdId, host and port; modIds 5 and 6 have no line at all.
        Files.write(ROUTES, ("1 1 127.0.0.1 8001\n1 1 127.0.0.2 8002\n"
                + "2 0 127.0.0.1 8003\n2 0 127.0.0.2 8004\n"
                + "3 1 127.0.0.1 8005\n3 1 127.0.0.2 8006\n"
                + "4 1 127.0.0.1 8007\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void statelessHandsOutEachHostInTurn() {
        L5RouteService service = L5RouteService.createStateless(1, 1, 0.2f, true);
        L5RouteInfo first = service.getRouteInfo();
        assertEquals("127.0.0.1", first.getHost());
        assertEquals(8001, first.getPort());
        assertEquals("modId=1, cmdId=1, key=0, hostIp=127.0.0.2, hostPort=8002", service.getRouteInfo().toString());
        // Two hosts for modId 1, so the third call wraps back to the first.
        assertEquals(8001, service.getRouteInfo().getPort());
    }

    @Test
    public void statefulGivesTheSameHostForTheSameKey() {
        L5RouteService viaSid = L5RouteService.createStatefulViaSid(2, 7, 0.2f, true);
        // Key 7 maps to one host, so repeated calls match.
        assertEquals(viaSid.getRouteInfo().getPort(), viaSid.getRouteInfo().getPort());
        L5RouteService viaMachine = L5RouteService.createStatefulViaMachine(3, 1, 7, 0.2f, true);
        assertEquals(viaMachine.getRouteInfo().getPort(), viaMachine.getRouteInfo().getPort());
    }

    @Test
    public void reportedFailuresAboveOneFifthOverload() throws Exception {
        L5RouteService service = L5RouteService.createStateless(4, 1, 0.2f, true);
        for (int i = 0; i < 4; i++) {
            try (L5RouteInfo route = service.getRouteInfo()) {
                route.updateStatus(true);
            }
        }
        // At 1 failure of 5 the rate is 0.2, not above the limit, so the next lookup still
        // succeeds.
        service.getRouteInfo().close(); // unreported, so counted as a failure: 1 of 5
        service.getRouteInfo().updateStatus(false); // 2 of 6
        // Now 2 of 6, about 0.33, exceeds 0.2, so the lookup throws.
        assertSame(L5Exception.OVERLOAD, assertThrows(L5Exception.class, service::getRouteInfo));
    }

    @Test
    public void failedLookupsThrowTheSharedExceptionOrReturnNull() throws IOException {
        // modId 5 has no route: throwing mode raises SYSTEM_ERROR, while the false flag yields
        // null.
        assertSame(L5Exception.SYSTEM_ERROR,
                assertThrows(L5Exception.class, L5RouteService.createStateless(5, 1, 0.2f, true)::getRouteInfo));
        assertNull(L5RouteService.createStateless(5, 1, 0.2f, false).getRouteInfo());
        // With no file at all, the error becomes REQUEST_ERROR instead.
        Files.delete(ROUTES);
        assertSame(L5Exception.REQUEST_ERROR,
                assertThrows(L5Exception.class, L5RouteService.createStateless(6, 1, 0.2f, true)::getRouteInfo));
    }

    @Test
    public void codeWithoutConstantGetsFreshException() {
        // Code -5 has no shared constant, so each call builds a new instance.
        L5Exception other = L5Exception.createByCode(-5);
        assertEquals(-5, other.getCode());
        assertNotSame(other, L5Exception.createByCode(-5));
    }
}
