// Empty stand-in for the library class that app/games/ServiceBase extends; nothing more.
package a2;

public class a_2 {
}
