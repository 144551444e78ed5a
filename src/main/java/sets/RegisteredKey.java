package sets;

/**
 * The key under which SetKeyFactory registers its contribution.
 */
public final class RegisteredKey {
}
