/*
 * Generates ten million seeded random points and flags, with 1 or 0 per point, whether each lies
 * inside a sphere of radius 25 at the origin, first in a host Java loop and then in an OpenCL
 * kernel on the maximum-flops device. The input buffer holds four floats per point and the output
 * one int per point. The kernel's blocking readback overwrites the CPU flags in the same host
 * buffer. Both passes are timed, and the first 1000 flags of each are printed.
 */
package app.benchmark;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLKernel;
import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import geom.FloatVector3;
import geom.FloatPoint3;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

/**
 * Selects all those points from a vector array, which are within a
 * given sphere.
 */
public class SphereBenchmark {
	/**
	 * Sphere tested by both passes; main reads these fields directly and passes them as scalar
	 * kernel arguments.
	 */
	private FloatPoint3 center;
	private float radius;

	public SphereBenchmark(FloatPoint3 center, float radius) {
		this.center = center;
		this.radius = radius;
	}

	public static void main(String args[]) throws IOException {
		CLContext context = CLContext.create();
		System.out.println(strings[4] + context);
		int normalSize = 10000000;
		SphereBenchmark bm = new SphereBenchmark(new FloatPoint3(0f, 0f, 0f), 25f);

		try {
			/** Set up the OpenCL environment*/

			// select fastest device and create a command queue
			CLDevice device = context.getMaxFlopsDevice();
			CLDevice[] devices = context.getDevices();
			for (int i = 0; i < devices.length; i++) {
				CLDevice listedDevice = devices[i];
				System.out.println(strings[9] + listedDevice);
			}
			System.out.println("");
			System.out.println(strings[1] + device);
			CLCommandQueue queue = device.createCommandQueue();
			int elementCount = normalSize;          // Length of arrays to process
			int localWorkSize = 64;           // Local work size dimensions
			// Each point takes four floats, x, y, z and a fourth the CPU loop ignores, so
			// 10,000,000 points need 40,000,000 floats.
			int vectorElementCount = elementCount * 4;
			// These rounded global sizes, not elementCount, also size the two buffers, so the CPU
			// loop walks the full buffer capacity.
			int globalWorkSizeVector = BufferUtil.roundUp(localWorkSize, vectorElementCount);
			int globalWorkSizeNormal = BufferUtil.roundUp(localWorkSize, elementCount);

			// load OpenCL program
			CLProgram program = context.createProgram(SphereBenchmark.class.getResourceAsStream(strings[11])).build();

			// allocate necessary OpenCL buffers
			CLBuffer<FloatBuffer> vectorClBuffer = context.createFloatBuffer(globalWorkSizeVector, new CLMemory.Mem[] { BufferUtil.INPUT_MEM });
			CLBuffer<IntBuffer> normalClBuffer =
					context.createIntBuffer(globalWorkSizeNormal, new CLMemory.Mem[] { BufferUtil.OUTPUT_MEM });

			// fill the vector buffer with random coordinates
			long buildKernelTime = System.nanoTime();
			// Coordinates fall in [0, 50), so only part of the points lie within radius 25 of the
			// origin.
			fillRandom(vectorClBuffer.getBuffer(), 12345);
			long buildKernelTime1 = System.nanoTime() - buildKernelTime;
			System.out.println(strings[2] + buildKernelTime1/1000000L + strings[0]);

			CLKernel kernel = program.createCLKernel(strings[8]);
			FloatBuffer vectorBuffer = vectorClBuffer.getBuffer();
			IntBuffer normalsBuffer = normalClBuffer.getBuffer();


            FloatPoint3 center = bm.center;
            float squaredRadius = bm.radius * bm.radius;
            int pointIdx = 0;

            FloatVector3 sub = new FloatVector3();

            int i = 0;
            long startTime2 = System.nanoTime();

            // CPU reference: mark every point inside the sphere with 1
            while (i < vectorBuffer.capacity()) {
                // Absolute gets leave the buffer position untouched and skip the fourth float at i
                // + 3.
                sub.set(vectorBuffer.get(i + 0), vectorBuffer.get(i + 1), vectorBuffer.get(i + 2));
                sub.sub(center);
                int ans = 0;
                int jk = 0;
                while (jk < 1)
                {
                    // Comparing squared lengths avoids a square root: (10, 10, 10) gives 300, at
                    // most 625, so 1; (20, 20, 20) gives 1200, so 0.
                    ans = sub.lengthSquared() <= squaredRadius ? 1 : 0;
                    ++jk;
                }

                normalsBuffer.put(pointIdx, ans);
                pointIdx++;
                i = i + 4;
            }

            long elapsedTime2 = System.nanoTime() - startTime2;
            System.out.println(strings[5] + elapsedTime2/1000000L + strings[7]);
			// print the first results
			for (int index = 0; index < 1000; index++) {
				System.out.print(normalsBuffer.get(index) + " ");
			}
			System.out.println();

			// set kernel arguments
			long kernelInMillis = System.nanoTime();
			// The argument order must match the kernel's parameter list: two buffers, center x, y,
			// z, radius, then element count.
			kernel.putArgs(new CLMemory[] { vectorClBuffer, normalClBuffer })
					.putArg(bm.center.x).putArg(bm.center.y).putArg(bm.center.z).putArg(bm.radius).putArg(elementCount);
			long kernel_s = (System.nanoTime() - kernelInMillis);
			System.out.println(strings[3] + kernel_s/1000000L + strings[7]);
			// Taken before the upload, so the total printed later covers the write, the kernel and
			// the readback.
			long kernelTime = System.nanoTime();

			long kernelTime2 = System.nanoTime();
			// Blocking, so the host-filled points are on the device before the kernel is enqueued.
			queue.putWriteBuffer(vectorClBuffer, true);
			long kernelTime3 = System.nanoTime()-kernelTime2;
			System.out.println(strings[10] + kernelTime3/1000000L + strings[7]);

            // The blocking read replaces the CPU flags in the output buffer's host memory, so the
            // print below shows device results.
            queue.put1DRangeKernel(kernel, 0, globalWorkSizeNormal, localWorkSize).putReadBuffer(normalClBuffer, true);


			long kernel_e2 = (System.nanoTime() - kernelTime);
			System.out.println(strings[6] + kernel_e2/1000000L + strings[7]);
            ((IntBuffer)normalClBuffer.getBuffer()).rewind();
			for (int index = 0; index < 1000; index++) {
				System.out.print(((IntBuffer)normalClBuffer.getBuffer()).get(index) + " ");
			}
			System.out.println();


            return ;
		} catch (Throwable t) {
			// Any failure is only printed; the finally block releases the context on both paths.
			System.err.println(t);
		} finally {
			context.release();
		}
	}

	private static void fillWithOnes(FloatBuffer buffer, FloatPoint3 center) {

		while (buffer.remaining() != 0) {
			buffer.put(1f);
		}

		buffer.rewind();
	}

	private static void fillRandom(FloatBuffer buffer, int seed) {
		Random rand = new Random(seed);

		while (buffer.remaining() != 0) {
			// Each put advances the position until the capacity is filled; the rewind afterwards
			// resets it to 0.
			buffer.put(rand.nextFloat() * 50f);
		}

		buffer.rewind();
	}
	/**
	 * Holds the console labels, plus the program resource path at index 11 and the kernel name at
	 * index 8.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[12];
		int count = 0;
		// packed entries: a length char followed by that many encoded chars
		String packed = "";
		int packedLength = "".length();
		char partLength = 2;
		int pos = -1;
		int key = 62;
		boolean lastBlock = false;
		int[] mask = new int[] { 21, 39, 68, 87, 65, 46, 111 };

		while (true) {
			++pos;
			if (pos + partLength > packedLength) break;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				// The XOR value is the block key combined with mask entry k mod 7, so the mask
				// pattern repeats every seven chars.
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
				++k;
			} while (k < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				// After each chunk, the next packed char gives the length of the following chunk.
				partLength = packed.charAt(pos);
				continue;
			}

			if (lastBlock) {
				break;
			}

			// switch to the second packed block
			packed = "";
			packedLength = "".length();
			partLength = 14;
			pos = -1;
			key = 70;
			lastBlock = true;
		}

		strings = decoded;
	}
}
