// Stand-in for Vault's Economy service: only its type, which TrustControl looks up.
package net.milkbowl.vault.economy;

public interface Economy {
}
