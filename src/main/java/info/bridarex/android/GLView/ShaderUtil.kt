/*
 * Compiles GLSL shaders from raw text resources and links a vertex and a fragment shader into a
 * program. Each step returns a GL object id, or 0 on any failure; a shader or program that fails
 * to compile or link is deleted before 0 is returned. All calls need a current GL context.
 */
package info.bridarex.android.GLView

import android.content.Context
import android.opengl.GLES20.*

object ShaderUtil {
    fun createProgram(vertexShaderId: Int, fragmentShaderId: Int): Int {
        val programId = glCreateProgram()
        // 0 from glCreateProgram means no program object could be created.
        if (programId == 0) return 0
        glAttachShader(programId, vertexShaderId)
        glAttachShader(programId, fragmentShaderId)
        glLinkProgram(programId)
        val compileStatus = IntArray(1)
        glGetProgramiv(programId, GL_LINK_STATUS, compileStatus, 0)
        // The array named compileStatus holds the link status here; 0 means linking failed.
        if (compileStatus[0] == 0) {
            glDeleteProgram(programId)
            return 0
        }
        return programId
    }

    // Reads the shader source with RawFileReaderUtil, then compiles it through the private
    // overload.
    fun createShader(context: Context, type: Int, shaderRawId: Int): Int {
        val shaderCode = RawFileReaderUtil.readTextFromRaw(context, shaderRawId)
        return createShader(type, shaderCode)
    }

    private fun createShader(type: Int, shaderCode: String): Int {
        val shaderId = glCreateShader(type)
        if (shaderId == 0) return 0
        glShaderSource(shaderId, shaderCode)
        glCompileShader(shaderId)
        val compileStatus = IntArray(1)
        glGetShaderiv(shaderId, GL_COMPILE_STATUS, compileStatus, 0)
        if (compileStatus[0] == 0) {
            glDeleteShader(shaderId)
            return 0
        }
        return shaderId
    }
}
