// Empty stand-in for the library base class that CoroutineIntrinsicsKt extends; nothing more.
package coroutines;

class CoroutineBase {
}
