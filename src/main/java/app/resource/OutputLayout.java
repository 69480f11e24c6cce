package app.resource;

public class OutputLayout {
}
