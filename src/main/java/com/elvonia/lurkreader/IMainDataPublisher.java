/*
 * Contract for handing a single string of data to a receiver.
 */
package com.elvonia.lurkreader;

public interface IMainDataPublisher
{
    void Publish(String data);
}
