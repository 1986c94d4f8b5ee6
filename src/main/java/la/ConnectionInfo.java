package la;

public interface ConnectionInfo {
}
