package mellatix.tango;

import mellatix.tango.messages.AppEventMessage;

/**
 * This handler passes queued primary (data) messages to the agent's data listeners.
 */
final class PriMsgHandler implements Handler
{
    private TAgent agent;

    public PriMsgHandler(TAgent agent)
    {this.agent=agent;}

    public void handle(Object obj)
    {agent.handlePriMsg((AppEventMessage)obj);}
}
