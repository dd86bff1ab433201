/*
 * Immutable pair of two strings, both set once in the constructor.
 */
package unnamed;

public class ValuePair 
{
	public final String first;
	public final String second;
	
	public ValuePair(String first, String second)
	{
		this.first = first;
		this.second = second;
	}
}
