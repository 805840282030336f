package kaos.kpat.models;

/**
 * KPAT model actor class.
 * @see ModelActorClass
 */
public interface iModelActorClass extends iModelObject {
}
