// Empty stand-in for the library type that app/games/ResultHolder returns; nothing more.
package x2;

public class m_2 {
}
