// Stand-in of the Bukkit server API, not the real server.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
  private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

  public void registerEvents(Listener listener, JavaPlugin plugin) {
    for (Method method : listener.getClass().getMethods()) {
      if (method.isAnnotationPresent(EventHandler.class)) handlers.add(Map.entry(listener, method));
    }
    handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
  }

  /** Calls each handler whose parameter takes the event, lowest priority first. */
  public <T> T callEvent(T event) {
    for (Map.Entry<Listener, Method> handler : handlers) {
      if (!handler.getValue().getParameterTypes()[0].isInstance(event)) continue;
      try {
        handler.getValue().invoke(handler.getKey(), event);
      } catch (ReflectiveOperationException e) {
        // A handler's exception ends the call here; Bukkit logs it and runs the remaining
        // handlers.
        throw new RuntimeException(e);
      }
    }
    return event;
  }
}
