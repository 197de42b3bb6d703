/*
 * Subclass of x2.k_2 that stores the e_2 given at construction.
 */
package app.games;

final class ModuleHolder extends x2.k_2 {
  final e_2 owner;

  ModuleHolder(e_2 owner) {
    this.owner = owner;
  }
}
