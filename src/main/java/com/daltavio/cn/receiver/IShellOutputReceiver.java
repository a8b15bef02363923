package com.daltavio.cn.receiver;

/**
 * An interface to implement in order to collect shell output.
 */
public interface IShellOutputReceiver {
    /**
     * Add data to the output receiver.
     *
     * @param data the message
     */
    public void AddOutput(String data);

    /**
     * Lets the receiver flush whatever data was not processed yet.
     */
    public void Flush();


}
