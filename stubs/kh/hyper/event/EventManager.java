package kh.hyper.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the platform SDK core's event bus: each event goes to every registered handler. */
public class EventManager {

    public interface Handler {
        void handle(Object event);
    }

    public static final EventManager instance = new EventManager();

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void register(Handler handler) {
        handlers.add(handler);
    }

    public void unregister(Handler handler) {
        handlers.remove(handler);
    }

    public void dispatch(Object event) {
        for (Handler handler : handlers) {
            handler.handle(event);
        }
    }
}
