/*
 * Plays a sprite animation on a full-screen quad by showing one 1/6-by-1/6 cell of a texture at a
 * time, moving to the next cell every 100 ms through a fixed 33-step sequence. onSurfaceCreated
 * must run first, with the linked shader program, because it looks up shader locations and fills
 * the vertex and texture buffers that createProjectionMatrix and draw later bind. Each draw call
 * runs changeFrame, which reads counter and lastTime, rewrites the texture array and rebinds it.
 * After the last cell it calls animationEnd on the activity once. changeTextureId resets both
 * counters to replay the sequence.
 */
package info.bridarex.android.GLView

import android.content.Context
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.SystemClock
import info.bridarex.android.BaseActivity
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class ZGLTexturedAnimation(private val context: Context, private val resourceId: Int) {

	/**
	 * Column-major 4x4 matrices filled by android.opengl.Matrix; bindMatrix combines them into
	 * mMatrix as projection * view * model.
	 */
	private val mProjectionMatrix = FloatArray(16)
	private val mViewMatrix = FloatArray(16)
	private val mMatrix = FloatArray(16)
	private val mModelMatrix = FloatArray(16)

	private var needAnimate = true

	private var textures: Int = 0

	private var a_PositionLocation: Int = 0
	private var a_TextureLocation: Int = 0
	private var u_TextureUnitLocation: Int = 0
	private var u_MatrixLocation: Int = 0
	private var f_Opacity: Int = 0


	/**
	 * Four corners in triangle-strip order: top-left, bottom-left, top-right, bottom-right,
	 * spanning -1..1 on x and y at z = 0.
	 */
	private val vertices = floatArrayOf(-1.0f,1.0f,0.0f,
										-1.0f,-1.0f,0.0f,
										1.0f,1.0f,0.0f,
										1.0f,-1.0f,0.0f)

	private var vertexBuffer: FloatBuffer?=null

	var lastTime: Long = 0
	/**
	 * Milliseconds between frames, compared against SystemClock.uptimeMillis.
	 */
	val deltaTime: Long = 100

	var countX = 0
	var countY = 0
	/**
	 * Index of the next step in changeFrame; values 0..32 pick a cell, and 33 means the sequence
	 * has finished.
	 */
	var counter = 0

	/**
	 * One (u, v) pair per vertex, in vertex order; changeFrame overwrites these values for the
	 * current cell.
	 */
	private val texture = floatArrayOf(0.0f, 0.0f,
									   0.0f, 1.0f,
									   1.0f, 0.0f,
									   1.0f, 1.0f)

	private val nulltexture = floatArrayOf(0.0f, 0.0f,
											0.0f, 0.0f,
											0.0f, 0.0f,
											0.0f, 0.0f)

	private var textureBuffer: FloatBuffer?=null

	/**
	 * The constructor throws ClassCastException unless the context is a BaseActivity, which
	 * implements AnimationCallback.
	 */
	var animationCallback: AnimationCallback = context as BaseActivity

	private fun createViewMatrix() {
		// точка положения камеры
		val eyeX = 0f
		val eyeY = 0f
		val eyeZ = 1f

		// точка направления камеры
		val lookX = 0f
		val lookY = 0f
		val lookZ = 0f

		// определяем фасет для камеры - "вверх"
		// то есть вектор, который относительно камеры будет всегда указывать вверх
		val upX = 0f
		val upY = 1f
		val upZ = 0f

		// установка матрицы вида

		Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ)
	}

	/**
	 * Ignores width and height: the ratio is fixed at 1, so the square frustum is stretched to the
	 * viewport's shape.
	 */
	fun createProjectionMatrix(width: Int, height: Int) {

		createViewMatrix()

		// установка проекционной матрицы
		val ratio = 1f
		val left = -ratio
		val right = ratio
		val bottom = -1f
		val top = 1f
		// The eye sits at z = 1 and the quad at z = 0, so the quad lies exactly at the near
		// distance, where the -1..1 frustum edges match its corners.
		val near = 1f
		val far = 2f
		Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far)
		bindData()
		bindMatrix()
	}

	fun loadGLTexture() {
		// Stores resourceId as the GL texture name bound in draw, with no upload step here.
		textures = resourceId
	}

	private fun prepareData() {
		// GL needs direct, native-order buffers; each float takes 4 bytes.
		val vbb = ByteBuffer.allocateDirect(vertices.size * 4)
		vbb.order(ByteOrder.nativeOrder())
		vertexBuffer = vbb.asFloatBuffer()
		vertexBuffer?.put(vertices)
		vertexBuffer?.position(0)

		val tbb = ByteBuffer.allocateDirect(texture.size*4)
		tbb.order(ByteOrder.nativeOrder())
		textureBuffer = tbb.asFloatBuffer()
		textureBuffer?.put(texture)
		textureBuffer?.position(0)
	}

	/**
	 * Order matters: the locations and buffers must exist before bindData, which dereferences both
	 * buffers with !!.
	 */
	fun onSurfaceCreated(shaderProgramId:Int) {

		GLES20.glUseProgram(shaderProgramId)
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

		getLocations(shaderProgramId)
		prepareData()
		loadGLTexture()
		bindData()
		createViewMatrix()
	}

	private fun bindData() {
		// координаты
		vertexBuffer!!.position(0)
		// Stride is 3 floats * 4 bytes, so the data is tightly packed xyz.
		GLES20.glVertexAttribPointer(a_PositionLocation, 3, GLES20.GL_FLOAT, false, 3*4, vertexBuffer)

		GLES20.glEnableVertexAttribArray(a_PositionLocation)

		//текстура
		textureBuffer!!.position(0)
		GLES20.glVertexAttribPointer(a_TextureLocation, 2, GLES20.GL_FLOAT, false, 2*4, textureBuffer)

		GLES20.glEnableVertexAttribArray(a_TextureLocation)
	}


	fun draw(shaderProgramId:Int){

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures)

		GLES20.glUniform1f(f_Opacity, 1f)
		// The sampler reads texture unit 0, the unit activated and bound just above.
		GLES20.glUniform1i(u_TextureUnitLocation, 0)

		changeFrame()

		// Model stays identity, so only view and projection place the quad.
		Matrix.setIdentityM(mModelMatrix, 0)
		bindMatrix()

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

	}

	private fun bindMatrix() {
		// итоговая матрица = проекция * вид * модель
		Matrix.multiplyMM(mMatrix, 0, mViewMatrix, 0, mModelMatrix, 0)
		// The clone keeps the input separate from the output array, since multiplyMM is not meant
		// to write into one of its own inputs.
		Matrix.multiplyMM(mMatrix, 0, mProjectionMatrix, 0, mMatrix.clone(), 0)

		GLES20.glUniformMatrix4fv(u_MatrixLocation, 1, false, mMatrix, 0)
	}

	private fun getLocations(shaderProgramId: Int) {

		a_PositionLocation = GLES20.glGetAttribLocation(shaderProgramId, "a_Position")
		a_TextureLocation = GLES20.glGetAttribLocation(shaderProgramId, "a_Texture")
		u_TextureUnitLocation = GLES20.glGetUniformLocation(shaderProgramId, "u_TextureUnit")
		u_MatrixLocation = GLES20.glGetUniformLocation(shaderProgramId, "u_Matrix")
		f_Opacity = GLES20.glGetUniformLocation(shaderProgramId, "Opacity")
	}

	/**
	 * Zeroing lastTime makes the next changeFrame advance at once without waiting for deltaTime.
	 */
	fun changeTextureId(textureId:Int)
	{
		textures = textureId
		lastTime = 0
		counter = 0
	}

	/**
	 * Set on every call while frames remain, so animationEnd fires once per run, including after a
	 * restart.
	 */
	private var needCallback = false

	private fun changeFrame() {

		if(counter < 33) {
			needCallback = true
			// A frame advances on the first call (lastTime is 0) or once 100 ms have passed;
			// otherwise the previous coordinates stay bound.
			if(lastTime == 0L || lastTime + deltaTime <= SystemClock.uptimeMillis()) {
				when (counter) {
					0 -> {
						countX = 4
						countY = 4
					}
					1 -> {
						countX = 5
						countY = 3
					}
					2 -> {
						countX = 4
						countY = 3
					}
					3 -> {
						countX = 3
						countY = 5
					}
					4 -> {
						countX = 3
						countY = 4
					}
					5 -> {
						countX = 3
						countY = 3
					}
					6 -> {
						countX = 5
						countY = 2
					}
					7 -> {
						countX = 4
						countY = 2
					}
					8 -> {
						countX = 3
						countY = 2
					}
					9 -> {
						countX = 2
						countY = 5
					}
					10 -> {
						countX = 2
						countY = 4
					}
					11 -> {
						countX = 2
						countY = 3
					}
					12 -> {
						countX = 2
						countY = 2
					}
					13 -> {
						countX = 5
						countY = 1
					}
					14 -> {
						countX = 4
						countY = 1
					}
					15 -> {
						countX = 3
						countY = 1
					}
					16 -> {
						countX = 2
						countY = 1
					}
					17 -> {
						countX = 1
						countY = 5
					}
					18 -> {
						countX = 1
						countY = 4
					}
					19 -> {
						countX = 1
						countY = 3
					}
					20 -> {
						countX = 1
						countY = 2
					}
					21 -> {
						countX = 1
						countY = 1
					}
					22 -> {
						countX = 5
						countY = 0
					}
					23 -> {
						countX = 4
						countY = 0
					}
					24 -> {
						countX = 3
						countY = 0
					}
					25 -> {
						countX = 2
						countY = 0
					}
					26 -> {
						countX = 1
						countY = 0
					}

					27 -> {
						countX = 0
						countY = 5
					}
					28 -> {
						countX = 0
						countY = 4
					}
					29 -> {
						countX = 0
						countY = 3
					}
					30 -> {
						countX = 0
						countY = 2
					}
					31 -> {
						countX = 0
						countY = 1
					}

					32 -> {
						countX = 0
						countY = 0
					}

				}

				counter++
				lastTime = SystemClock.uptimeMillis()

				// Each cell is 1/6 of the texture on each side; for counter 0, countX = 4 and
				// countY = 4 give u and v from 4/6 ≈ 0.667 to 5/6 ≈ 0.833.
				texture[0] = 0 * (1f / 6f) + countX * (1f / 6f)
				texture[1] = 0 * (1f / 6f) + countY * (1f / 6f)

				texture[2] = 0 * (1f / 6f) + countX * (1f / 6f)
				texture[3] = 1 * (1f / 6f) + countY * (1f / 6f)

				texture[4] = 1 * (1f / 6f) + countX * (1f / 6f)
				texture[5] = 0 * (1f / 6f) + countY * (1f / 6f)

				texture[6] = 1 * (1f / 6f) + countX * (1f / 6f)
				texture[7] = 1 * (1f / 6f) + countY * (1f / 6f)

				// A new direct buffer holds the updated coordinates; the attribute pointer is then
				// set again to that buffer.
				val tbb = ByteBuffer.allocateDirect(texture.size * 4)
				tbb.order(ByteOrder.nativeOrder())
				textureBuffer = tbb.asFloatBuffer()
				textureBuffer?.put(texture)
				textureBuffer?.position(0)
				GLES20.glDisableVertexAttribArray(a_TextureLocation)
				GLES20.glVertexAttribPointer(a_TextureLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer)
				GLES20.glEnableVertexAttribArray(a_TextureLocation)
				bindMatrix()
			}
		}
		else {
			// Past step 32, the last cell (0, 0) is rebound on every draw so it stays on screen.
			val tbb = ByteBuffer.allocateDirect(texture.size * 4)
			tbb.order(ByteOrder.nativeOrder())
			textureBuffer = tbb.asFloatBuffer()
			textureBuffer?.put(texture)
			textureBuffer?.position(0)
			GLES20.glDisableVertexAttribArray(a_TextureLocation)
			GLES20.glVertexAttribPointer(a_TextureLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer)
			GLES20.glEnableVertexAttribArray(a_TextureLocation)
			bindMatrix()
			if(needCallback) {
				animationCallback.animationEnd()
				needCallback = false
			}
		}
	}

}
