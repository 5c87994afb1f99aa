package mellatix.tango;

import mellatix.tango.messages.AppEventMessage;

/**
 * This handler passes received messages to the subscribed TLListener.
 */
final class AemMsgHandler implements Handler
{
    private TLListener listener;

    public AemMsgHandler()
    {}

    /**
     * This shares the lock with handle, so replacing the listener waits for a delivery in
     * progress.
     */
    public synchronized void setListener(TLListener listener)
    {this.listener=listener;}

    public synchronized void handle(Object obj)
    {
       // The cast throws ClassCastException for any queued object that is not an AppEventMessage.
       // Messages handled while no listener is set are dropped.
       if(listener!=null) listener.receive((AppEventMessage)obj);
    }
}
