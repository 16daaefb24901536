// Stand-in for EMI's dev.emi.emi.api.EmiEntrypoint: skeleton, written from the mod's calls.
package dev.emi.emi.api;

public @interface EmiEntrypoint {
}
