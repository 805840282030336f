package kaos.core.persistence;

//marker interface for a state
 
public interface StateObject {
}
