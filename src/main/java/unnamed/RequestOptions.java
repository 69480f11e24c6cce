package unnamed;

public class RequestOptions {
}
