package mellatix.tango;

import mellatix.tango.messages.CAppAnswerEventMessage;

/**
 * This handler passes queued system messages to the agent's listeners.
 */
final class SysMsgHandler implements Handler
{
    private TAgent agent;

    public SysMsgHandler(TAgent agent)
    {this.agent=agent;}

    public void handle(Object obj)
    {agent.handleSysMsgAsync((CAppAnswerEventMessage)obj);}
}
