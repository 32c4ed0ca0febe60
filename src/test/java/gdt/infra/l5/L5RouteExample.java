package gdt.infra.l5;

/**
 * Example: prints the route for modId, cmdId and an optional key, and reports it as a success.
 */
public class L5RouteExample {

    public static void main(String[] args) throws Exception {
        int modId = Integer.parseInt(args[0]);
        int cmdId = Integer.parseInt(args[1]);
        // The key defaults to 0 when only two arguments are given.
        int key = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        L5RouteService service = new L5RouteService(modId, cmdId, key, 0.2f, true);
        try (L5RouteInfo route = service.getRouteInfo()) {
            System.out.println(route);
            // Report success before the try block closes the route, because a route closed
            // unreported counts as a failure.
            route.updateStatus(true);
        }
    }
}
