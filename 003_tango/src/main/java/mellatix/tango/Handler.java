package mellatix.tango;

/**
 * Handles the objects a QueueHandler takes from its queue.
 */
public interface Handler
{
    public void handle(Object obj);
}
