// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Util;

/** A growable character buffer. */
public interface IAppendable {
	IAppendable append(String s);
	IAppendable append(Object o);
	IAppendable append(char c);
	IAppendable append(IAppendable a);
	IAppendable append(String s, int start, int end);
	void clear();
	int length();
}
