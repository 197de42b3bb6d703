// Empty stand-in for the library base type that the interfaces of game/function extend (Kotlin's Function); nothing more.
package game.base;

public interface FunctionBase<R> {
}
