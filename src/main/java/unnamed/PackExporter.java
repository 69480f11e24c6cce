package unnamed;

import annotations.NotNull;

import app.resource.CacheFuture;
import app.resource.CodedImage;
import app.resource.PackFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

/**
 * Exports pack contents including mask images.
 */
public class PackExporter {
	private FileUtil 		data;
	
	@NotNull
	private ParserSettings2 progress = ConsoleLogger.INSTANCE;

	public ExportResult exportTo(Candidate pack, File dest) {
		ExportResult result = validateSource(pack, dest); if(result != ExportResult.SUCCESS) return result;
		final Path source = pack.getPath();
		
		data = FileUtil.attach(new FileUtil(dest.toPath(), source, null, true, FileFormat.LOCATOR_LEGACY), 
									dest.toPath());
		if(!data.write((List)null)) return ExportResult.ERROR_DATA_CREATION_FAILED;
		
		if(!FileUtil.saveTo(pack, dest.toPath().getParent(), false)) 
					return ExportResult.ERROR_WRITING_TO_FILE_FAILED;
	
		return ExportResult.SUCCESS;
	}

	public ExportResult exportWithImages(Candidate pack, File dest) {
		ExportResult result = validateSource(pack, dest); if(result != ExportResult.SUCCESS) return result;
		
		final TreeNode11 node0 = pack.getRoot(true);
		if(node0 == null) return ExportResult.ERROR_PACK_UNAVAILABLE;
		if(!node0.isValid()) return ExportResult.ERROR_INVALID_SOURCE;
		final String prefix = node0.getMeta().getName();
		final PackFile file = PackFile.open(node0.getData(false), null);
		
		final Path parent = resolveParentPath(false, dest);
		final FileUtil index = file.getIndex(); if(!index.isReady()) return ExportResult.ERROR_DATA_CREATION_FAILED;
		if(index.getLayer() == null) return ExportResult.ERROR_PACK_UNAVAILABLE;
		
		final TagTreeNode root = index.getTagTree();
		Log.LOGGER.debug(strings[2],root::toDebugString);
		
		data = FileUtil.attach((FileUtilBase)index, dest.toPath());
		
		if(exportMasks(parent, index, root, prefix, progress) != ExportResult.SUCCESS) return ExportResult.ERROR_DATA_CREATION_FAILED;
		
		if(!FileUtil.saveTo(pack, dest.toPath().getParent(), true)) 
					return ExportResult.ERROR_WRITING_TO_FILE_FAILED;
	
		return ExportResult.SUCCESS;
	}

	public static ExportResult validateSource(Candidate pack, File dest) {
		final File source = pack.getPath().toFile(); 
		boolean ok = Candidate.FORMAT.accepts(source);
		if(!ok) {
			Log.LOGGER.error(strings[1], source);
			return ExportResult.ERROR_INVALID_SOURCE;
		}
		
		final Path parent = resolveOutputPath(ok, source, dest);
		if(CollectionUtil.isEmpty(parent) || !Checks.ensureDir(parent, false)) {
			return ExportResult.ERROR_CREATE_OUT_DIR ;
		}
		
		Log.LOGGER.debug(strings[0], source, dest);
		return ExportResult.SUCCESS;
	}

	/** Resolves the output folder for exporting {@code source} to {@code dest} */
	protected static Path resolveOutputPath(boolean nested, File source, File dest) {
		final String[] flagz = RuntimeConfig.flags(); 
		Path p = null;
		
		//dest is a directory
		if(CollectionUtil.isDirectory(dest)) {
			if(!nested) return resolveOutputDir(p, source, dest);
			dest = source.toPath().getParent().toFile();
			if(flagz == null) return p;
		}
		//dest file in current directory cannot be same as our source file
		if(nested && source.getParent().equalsIgnoreCase(dest.getParent())) {
			Checks.cleanup(source, true);
			p = dest.toPath();
		} else {
			p = !FileExtension.EMPTY.matches(dest) ? 
					resolveParentPath(false, dest) : dest.toPath();  
		}
		
		return p;
	}
	
	/** Returns {@code p} for directory sources, else the nested parent folder of {@code source} */
	protected static Path resolveOutputDir(Path p, File source, File dest) {
		final String[] flagz = RuntimeConfig.flags(); 
		
		if(source.isDirectory()) {
			source.toPath().resolve(source.getName() + Candidate.FORMAT.suffix()).toFile();
			if(flagz == null) return p;
		}
		p = resolveParentPath(true, source);
		p.toFile();
		return p;
	}
	
	/** Returns the output folder beside the parent of {@code source}, one level higher if nested */
	public static Path resolveParentPath(boolean nested, File source) {
		Path p;
		if(nested) {
			p = source.toPath().getParent().getParent().resolve(strings[6]);
		} else p = source.toPath().getParent().resolve(strings[6]);
		return p;
	}

	/** Assigns output files to the known file records, then exports the remaining mask images */
	private static ExportResult exportMasks(@NotNull Path destFolder, @NotNull FileUtil data, @NotNull TagTreeNode dataTree, 
						String prefix, @NotNull Reporter3 progress) {
		
		if(data.getLayer() == null) return ExportResult.ERROR_PACK_UNAVAILABLE;
		
		final RootRecord rinfo = (RootRecord)dataTree.getPayload();
		final List<ImageRequest> fileList = rinfo.isReady() ? 
					CollectionUtil.listOf() : 
					CollectionUtil.listOf(
					ImageRequest.STENCIL, 
					ImageRequest.UV, 
					ImageRequest.TANGENT,
					ImageRequest.ROUGHNESS);
		
		//assign the path for each file we already know
		dataTree.forEachDescendant((TagTreeNode node) -> {
			final String[] flagz = RuntimeConfig.flags();
			Record3 info;
			if((info = node.getPayload()) instanceof FileRecord) {
				final FileRecord file = (FileRecord)info;
				if(flagz == null) {
					//assign file info that's already available
					if(!file.isExcluded()) {
						fileList.remove(file.getRequest());//already present, not rendered
						final File dest = destFolder.resolve(file.getFile().getName()).toFile();
						file.setFile(dest);
					}
				}
			}
		});
		
		final ExportResult result = exportMaskImages(data, fileList, destFolder, prefix, progress);
		return result;
	}

	/** Renders and writes the mask image of each request in {@code list} to {@code nodePath} */
	private static ExportResult exportMaskImages(@NotNull FileUtil data, @NotNull List<ImageRequest> list, 
			Path nodePath, String prefix, @NotNull Reporter3 progress) {
		
		final String[] flagz = RuntimeConfig.flags(); 
		TreeNode11 layer = data.getLayer(); 
		if(layer == null) return ExportResult.ERROR_PACK_UNAVAILABLE;
		if(list.isEmpty()) return ExportResult.SUCCESS;//nothing to do 
		ExportResult result = ExportResult.SUCCESS;//doesnt fail if dont have all maps
		for(ImageRequest request : list) {
		  
			final ImageRequest base = request.resolve(false);
			final CacheFuture fut = layer.getFuture(base);
			final CodedImage depth = layer.getImage(base.with(ColorMode2.DEPTH));
			if(!fut.isLoaded() || depth == null) {
				progress.report(strings[3]);
				if(flagz == null) continue;
			}
			final BufferedImage img = 
					TreeNode11.render(request, 
										fut.getData(), 
										depth,  
										ImageFormat.JPG);
			if(img == null) {
				Log.LOGGER.error(strings[4] + request);
				result = ExportResult.ERROR_AT_LEAST_ONE_MASK;
				if(flagz == null) continue;
			}
			
			ImageWriter.write(img, nodePath.resolve(layer.getMeta().buildName(request, prefix, ImageFormat.JPG)));
		}
		
		return result;
	}

	public static final String resultName;
	private static final String[] strings;
	static {
		String[] table = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u001e';
		int offset = -1;
		if (packed.isEmpty()) { // the table is empty: the strings stay unset
			strings = table;
			resultName = table[5];
		} else
		outer: while (true) {
			int seed = 119;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int phase = -1;
			while (true) {
				int currentPhase = phase;
				int phaseCopy = phase;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int end = charCount;
				char[] buffer = chars;
				int key = seed;
				int checkEnd;
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						int limit = end;
						char[] bufferCopy = buffer;
						int keyCopy = key;
						end = limit;
						if (limit <= index) {
							String value = new String(buffer).intern();
							int endCopy = end;
							switch (currentPhase) {
								case 0:
									table[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									strings = table;
									resultName = PackExporter.strings[5];
									break outer;
								default:
									table[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u0003';
									offset = -1;
									break;
							}
							seed = 18;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							phase = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int xorKey = key;
					char[] target = buffer;
					int position = index;
					while (true) {
						char[] out = target;
						int slot = position;
						int mask = xorKey;
						char original = target[position];
						int salt;
						switch (index % 7) {
							case 0:
								salt = 50;
								break;
							case 1:
								salt = 32;
								break;
							case 2:
								salt = 9;
								break;
							case 3:
								salt = 122;
								break;
							case 4:
								salt = 118;
								break;
							case 5:
								salt = 102;
								break;
							default:
								salt = 113;
								break;
						}
						out[slot] = (char) (original ^ (mask ^ salt));
						index++;
						if (key != 0) {
							checkEnd = 1;
							break;
						}
						xorKey = key;
						target = buffer;
						position = key;
					}
				}
			}
		}
	}
}
