/*
 * Pairs a list of entity classes with a Message2 dispatcher and an optional label. Every
 * constructor routes through configure, which stores the given references directly, so callers
 * that pass a list share it with this object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

		/**
		 * Holds a list of entity classes, a dispatcher and an optional description.
		 */
		class ClassBinding {
			/**
			 * Null when the two-argument constructor is used; this class offers no getter or
			 * setter for it.
			 */
			protected String label;
			
			protected List<Class<? extends Entity>> classes;
			
			protected Message2 dispatcher;
			
			ClassBinding(List<Class<? extends Entity>> classes, Message2 dispatcher, String description) {
				configure(classes, dispatcher, description);
			}
			/**
			 * Builds a new one-element mutable list, so this binding does not share its list with
			 * the caller.
			 */
			ClassBinding(Class<? extends Entity> cls, Message2 dispatcher, String description) {
				final ArrayList<Class<? extends Entity>> entries = new ArrayList<Class<? extends Entity>>();
				entries.add(cls);
				configure(entries, dispatcher, description);
				
			}
			ClassBinding(List<Class<? extends Entity>> classes, Message2 dispatcher) {
				configure(classes, dispatcher, null);
			}
			
			/**
			 * Can be called again after construction to replace all three fields together; passing
			 * a null description clears the label.
			 */
			public void configure(List<Class<? extends Entity>> classes, Message2 dispatcher, String description) {
				this.classes = classes;
				this.dispatcher = dispatcher;
				this.label=description;
			}


			public List<Class<? extends Entity>> getClasses() {return this.classes;}
			public void setClasses(List<Class<? extends Entity>> classes) {this.classes = classes;}
			public Message2 getDispatcher() {return this.dispatcher;}
			public void setDispatcher(Message2 dispatcher) {this.dispatcher = dispatcher;}
		}
