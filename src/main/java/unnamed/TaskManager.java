package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class TaskManager implements ContextListener {

	public final static int EVENT_START = 1;
	public final static int EVENT_PROGRESS = 2;
	public final static int EVENT_FINISH = 3;
	public final static int EVENT_CANCEL = 4;
	public final static int EVENT_ERROR = 5;
	public final static int EVENT_PAUSE = 6;
	public final static int EVENT_RESUME = 7;
	public final static int EVENT_SKIP = 8;
	public final static int EVENT_RETRY = 9;
	
	public final static int STATUS_OK = 1;
	public final static int STATUS_WAIT = 2;
	public final static int STATUS_BUSY = 3;
	public final static int STATUS_FAILED = 4;
	
	public final static int MODE_SEQUENTIAL = 1;
	public final static int MODE_PARALLEL = 2; 
	
	// default number of tasks started at once
	private final static int MAX_WORKERS = 1;
	
	private List<ProgressWorker> tasks = new ArrayList<ProgressWorker>();
	private List<String> names = new ArrayList<String>();
	private List<Integer> limits = new ArrayList<Integer>();
	private double progress = 0.0;
	
	private final EventListenerList listeners = new EventListenerList();
	
	private int index = 0;
	
	// the data store of task manager
	private Settings3 store;
	
	private static final String[] TEXTS;
	
	// decodes the encoded text table
	static {
		String[] texts = new String[38];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = '\u0015';
		int pos = -1;
		int key = 63;
		boolean lastBlock = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0: mask = 40; break;
					case 1: mask = 38; break;
					case 2: mask = 72; break;
					case 3: mask = 80; break;
					case 4: mask = 113; break;
					case 5: mask = 112; break;
					default: mask = 40; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			} while (++j < chars.length);
			texts[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			// continue with the second block
			lastBlock = true;
			data = "";
			dataLength = "".length();
			chunkLength = '%';
			pos = -1;
			key = 15;
		}
		TEXTS = texts;
	}
	
	public void addListener(VersionListener listener) {
		VersionListener[] list = this.listeners.getListeners(VersionListener.class);
		// check if listener already added
		for(int i = 0; i < list.length; i++)
			if(list[i] == listener)
				return;
		this.listeners.add(VersionListener.class, listener);
	}
	
	public void removeListener(VersionListener listener) { this.listeners.remove(VersionListener.class, listener); }
	
	public void clearListeners() {
		if (this.listeners == null)
			return;
		VersionListener[] list = this.listeners.getListeners(VersionListener.class);
		for(int i = 0; i < list.length; i++)
			this.listeners.remove(VersionListener.class, list[i]);
	}
	
	public VersionListener[] getListeners() { return this.listeners.getListeners(VersionListener.class); }
	
	public List<ProgressWorker> getTasks() { return tasks; }
	
	public List<ProgressWorker> getTasksFor(String stage) {
		Settings3 st = (Settings3) store.get(stage);
		if (st == null) return null;
		return (ArrayList<ProgressWorker>) st.get(TEXTS[27]);
	}
	
	public TaskManager(List<? extends ProgressWorker> tasks, List<String> names, int max) {
		List<Integer> limits = new ArrayList<Integer>();
		
		store = new Settings3();
		
		if (names == null || names.size() == 0) { limits.add(max); initialize(tasks, names, limits); return; }
		
		// add the same limit for all stages
		for (int i = 0; i<names.size(); i++) limits.add(max); 
		
		initialize(tasks, names, limits);
	}
	
	public TaskManager(List<? extends ProgressWorker> tasks, List<String> names, List<Integer> limits) {
		store = new Settings3();
		
		initialize(tasks, names, limits);
	}
	
	private void initialize(List<? extends ProgressWorker> tasks, List<String> names, List<Integer> limits) {
		// copy tasks
		this.tasks = new ArrayList<ProgressWorker>();
		this.tasks.addAll(tasks);
		
		this.names = new ArrayList<String>();
		this.limits = new ArrayList<Integer>();
		
		if (names != null) {
			this.names.addAll(names);
			this.limits.addAll(limits);
		}
		
		// if no stage is given, add a default stage
		if (this.names.size() == 0) {
			this.names.add(TEXTS[4]);
			if (limits == null || limits.size() == 0)
				// add max_workers = 1 for stage 
				this.limits.add(MAX_WORKERS);
			else
				this.limits.add(limits.get(0));
		}
		
		store = new Settings3();
		
		// add a settings object for each stage with array tasks where workers are assigned
		for (String name: this.names) {
			Settings3 stage = new Settings3();
			store.put(name, stage);
		}
		
		// assigning tasks to stages -> if no stage is given, assign to the first stage
		for (ProgressWorker task: this.tasks) {
			String stageName = task.getStage();
			if (task.getStage() == null)
				stageName = this.names.get(0);
			Settings3 stage = (Settings3) store.get(stageName);
			// add tasks array to stage data
			List<ProgressWorker> taskWorkers = (ArrayList<ProgressWorker>) stage.get(TEXTS[27]);
			// init array
			if (taskWorkers == null) {
				taskWorkers = new ArrayList<ProgressWorker>();
				stage.put(TEXTS[27], taskWorkers);
			}
			// add to array list of tasks
			taskWorkers.add(task);
			// subscribe task manager to task
			task.addListener(this);
		}
		
		// create array with tasks events for each stage
		for(String name: this.names) {
			Settings3 stage = (Settings3) store.get(name);
			List<ProgressWorker> taskWorkers = (ArrayList<ProgressWorker>) stage.get(TEXTS[27]);
			if (taskWorkers == null) continue;
			List<Boolean> signals = new ArrayList<Boolean>();
			for (ProgressWorker task: taskWorkers)
				// at the beginning all tasks are in waiting state
				signals.add(false);
			
			// save waiting list of the current stage
			stage.put(TEXTS[26], signals);
		}
	}
	
	public void dispose() {
		if (tasks != null) {
			tasks.clear();
			tasks = null;
		}
		if (names != null) {
			names.clear();
			names = null;
		}
		if (limits != null) {
			limits.clear();
			limits = null;
		}
		if (store != null) {
			store.clear();
			store = null;
		}
		clearListeners();
	}
	
	public String getName(int index) { 
		String name = null;
		if (!CollectionUtil.isEmpty(this.names))
			name = this.names.get(index);
		return name;
	}
	
	public List<String> getNames() {
		return names;
	}
	
	public int run() {
		return runFrom(0);
	}
	
	public int runFrom(int index) {
		// if index is not 0 and names = 0 then there are no stages and do nothing
		if ((CollectionUtil.isEmpty(this.names) && index > 0) || index >= this.names.size()) return STATUS_WAIT; 
		this.index = index;
		// get name of the stage that we have to run
		String name = getName(this.index);
		// get the settings for this stage
		Settings3 stage = (Settings3) store.get(name);
		if (stage == null) { 
			notifyStatus(EVENT_START, STATUS_OK);	
			return runFrom(index+1); 
		}
		// get tasks
		List<ProgressWorker> taskWorkers = (ArrayList<ProgressWorker>) stage.get(TEXTS[20]);
		int total = 0;
		if (taskWorkers != null)
			total = taskWorkers.size();
		
		if (total == 0) { 
			notifyStatus(EVENT_START, STATUS_OK);	
			return runFrom(index+1); 
		}
		// keep counting tasks that are started and neither finished nor cancelled
		int count = countRemaining();
		// get tasks that we can run
		// default 1
		int max = MAX_WORKERS;
		int limit = limits.get(this.index); 
		if (count < limit) max = limit - count;
		
		// get flags of waiting tasks to signal tasks as they are running or finished
		List<Boolean> signals = (ArrayList<Boolean>) stage.get(TEXTS[21]);
		// run the leading tasks until the first finished one or the limit
		int cur = 0;
		for (ProgressWorker task: taskWorkers)
			if (cur < max && !task.isDone()) {
				// signal the running task
				signals.set(cur, true);
				task.execute(); cur++;
			} else
				break;
		
		// signal that manager is ready to run another task
		notifyStatus(EVENT_START, STATUS_OK);
		
		return STATUS_OK;
	}
	
	private int runTask(ProgressWorker task) {
		String name = getName(index);
		if (name == null) {
			notifyStatus(EVENT_PROGRESS, EVENT_ERROR);
			return EVENT_ERROR;
		}
		
		// get the settings for this stage
		Settings3 stage = (Settings3) store.get(name);
		if (stage == null) {
			notifyStatus(EVENT_PROGRESS, EVENT_PAUSE);
			return EVENT_PAUSE;
		}
		
		// get the tasks of this stage
		List<ProgressWorker> taskWorkers = (ArrayList<ProgressWorker>) stage.get(TEXTS[27]);
		List<Boolean> busy = null;
		
		if (task != null) {
			int done = 0;
			for (ProgressWorker worker: taskWorkers)
				// counting the finished tasks AND the crashed tasks (aka done)
				if (worker.isDone() || worker.isCancelled())
					done++;
			notifyTask(EVENT_PROGRESS, STATUS_FAILED, task);
		}
		
		boolean next = false;
		
		if (taskWorkers == null || taskWorkers.size() == 0) {
			// no tasks in the last stage
			if (index == this.names.size()-1) {
				Log.logger.error(TEXTS[18]);
				notifyStatus(EVENT_PROGRESS, STATUS_BUSY);
				return STATUS_BUSY;
			} else
				// go to next stage!
				next = true;
		} else {
			// keep counting tasks that are started and neither finished nor cancelled
			int count = countRemaining();
			// get tasks that we can run
			int limit = limits.get(index); 
			if (count < limit) {
				// check if there is a task that was not signalled yet
				int freeSlots = limit - count;
				boolean freeSlot = false;
				busy = (ArrayList<Boolean>) stage.get(TEXTS[26]);
				for (int i=0; i < busy.size(); i++)
					if (!busy.get(i)) {
						freeSlot =  true;
						break;
					}
				
				if (!freeSlot) {
					// go to next stage only if all tasks are finished or cancelled
					next = true;
					for (ProgressWorker worker: taskWorkers)
						if (!worker.isDone() && !worker.isCancelled())
							next = false;
				} else {
					// get freeSlots number of tasks
					int i = 0, cur = 0;
					for (ProgressWorker worker: taskWorkers) {
						// signal the task only if it is not running
						if (!worker.isStarted()) {
							worker.execute();
							// signal the running task
							busy.set(i, true);
							cur++;
						}
						i++;
						if (cur == freeSlots)
							break;
					}
				}
			}
		}
		
		// check if we have to go to the next stage
		if (next) {
			// how many stages at all
			int count = this.names.size();
			int wait = 2;
			switch (runFrom(index+1)) {
			case STATUS_WAIT: wait = STATUS_BUSY; break;
			case STATUS_BUSY: wait = EVENT_SKIP; break;
			case STATUS_FAILED: wait = EVENT_RETRY; break;
			}
			notifyStatus(EVENT_PROGRESS, wait);
			return wait;
		} else {
			// stay in this stage
			notifyStatus(EVENT_PROGRESS, STATUS_OK);
			return STATUS_OK;
		}
	}
	
	public int countRemaining() {
		int total = 0, finished = 0, canceled = 0;
		for (String name: names) {
			Settings3 stage = (Settings3) store.get(name);
			List<ProgressWorker> taskWorkers = (ArrayList<ProgressWorker>) stage.get(TEXTS[27]);
			if (taskWorkers == null) continue;
			for (ProgressWorker task: taskWorkers)
				if (task.isStarted()) {
					total++;
					if (task.isDone()) {
						finished++;
						continue;
					}
					if (task.isCancelled())
						 canceled++;
				}
		}
		
		return total - finished - canceled;
	}
	
	public void fireEvent(int what, int status, ProgressWorker task, int stageIndex, double progress) {
		VersionListener[] listeners = getListeners();
		Version evt = null;
		// notify listeners
		for(VersionListener listener: listeners) {
			// erzeugen des Event-Objektes. einmalig fuer alle Listener
			if (evt == null) {
				Settings3 st = new Settings3();
				st.put(TEXTS[13], this);
				st.put(TEXTS[3], what);
				st.put(TEXTS[14], status);
				st.put(TEXTS[1], this.index);
				st.put(TEXTS[12], this.progress);
				if (task != null)
					st.put(TEXTS[6], task);
				evt = new Version(st);
			}
			// abfeuern
			listener.onVersion(evt);
		}
	}
	
	public void notifyStatus(int what, int status) {
		fireEvent(what, status, null, this.index, this.progress);
	}
	
	public void notifyTask(int what, int status, ProgressWorker task) {
		fireEvent(what, status, task, this.index, this.progress);
	}
	
	@Override
	public void onCreate(Context context) {}

	@Override
	public void onOpen(Context context) {}

	@Override
	public void onChange(Context context) {}

	@Override
	public void onClose(Context context) {
		ProgressWorker task = null;
		if (!CollectionUtil.isEmpty(this.tasks)) {
			Settings3 store = context.getStore();
			// save the last finished task
			task = (ProgressWorker) store.get(TEXTS[6]);
			// update progress
			this.progress += 1/(double)tasks.size();
			
			if (task != null) {
				// remove task manager from task listeners
				task.removeListener(this);
				// if the task can't be found, then exit
				if (this.tasks.indexOf(task) == -1) {
					Log.logger.error(TEXTS[16] + task.getName() + TEXTS[36]);
					return;
				}
			}
		}
		
		runTask(task);
	}

	@Override
	public void onSelect(Context context) {
		ProgressWorker task = null;
		if (!CollectionUtil.isEmpty(this.tasks)) {
			Settings3 store = context.getStore();
			task = (ProgressWorker) store.get(TEXTS[25]);
			// remove task manager from task listeners
			if (task != null)
				task.removeListener(this);
		}
		
		runTask((ProgressWorker)null);
	}
	
	@Override
	public void onUpdate(Context context) {
		
	}

	@Override
	public void onFinish(Context context) {
		runTask((ProgressWorker)null);
	}
	
	public static String describeEvent(Version evt) {
		if (evt == null) return "";
		Settings3 st = evt.getStore();
		if (st == null) return "";
		String what = "";
		TaskManager manager = (TaskManager) st.get(TEXTS[33]);
		int event = (Integer) st.get(TEXTS[28]);
		int status = (Integer) st.get(TEXTS[11]);
		int stage = (Integer) st.get(TEXTS[34]);
		switch(event) {
			case TaskManager.EVENT_START:
				try {
					String stageName = manager.getName(stage);
					what = TEXTS[23] + stageName + TEXTS[37];
				} catch (Exception e) {
					what = TEXTS[0];
				}
				switch(status) {
					case STATUS_OK: what += TEXTS[2]; break;
					case STATUS_WAIT: what += TEXTS[8]; break;
					case STATUS_BUSY: what += TEXTS[22]; break;
					case STATUS_FAILED: what += TEXTS[15]; break;
				}
				break;
			case TaskManager.EVENT_PROGRESS:
				what = TEXTS[31];
				switch (status) {
					case STATUS_OK: what += TEXTS[7]; break;
					case STATUS_WAIT:
						try {
							String stageName = manager.getName(stage);
							what += TEXTS[9] + stageName;
						} catch (Exception e) {
							what += TEXTS[30];
						}
						break;
					case STATUS_BUSY: what += TEXTS[29]; break;
					case STATUS_FAILED: what += TEXTS[19]; break;
					case EVENT_ERROR: what += TEXTS[35]; break;
					case EVENT_PAUSE: what += TEXTS[5]; break;
					case EVENT_RESUME: what += TEXTS[10]; break;
					case EVENT_SKIP: what += TEXTS[17]; break;
					case EVENT_RETRY: what += TEXTS[24]; break;
				}
				break;
		}
		
		return what;
	}
}
