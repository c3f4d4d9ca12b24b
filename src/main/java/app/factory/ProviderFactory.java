/*
 * Declares one factory method that takes a class and a PairWriter and returns a ProviderFactory.
 */
package app.factory;

import app.config2.PairWriter;

public interface ProviderFactory
{
    ProviderFactory create(Class type, PairWriter writer);
}
