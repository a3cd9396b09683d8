// Stand-in for Vault's Chat service: only its type, which TrustControl looks up.
package net.milkbowl.vault.chat;

public abstract class Chat {
}
