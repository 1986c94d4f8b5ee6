package la;

public interface RouteInfo {
}
