package kaos.kpat.models;

/**
 * KPAT model policy set.
 * @see ModelPolicySet
 */
public interface iModelPolicySet {
}
