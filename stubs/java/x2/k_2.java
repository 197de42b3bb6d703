// Empty stand-in for the library class that app/games/ModuleHolder extends; nothing more.
package x2;

public class k_2 {
}
